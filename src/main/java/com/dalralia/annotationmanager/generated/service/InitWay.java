package com.dalralia.annotationmanager.generated.service;

/**
 * Written by hand in place of the generated class: MServiceLoader reads initWay by reflection and,
 * for "poet", calls ServiceLoaderInit.init().
 */
public final class InitWay {
    public static final String initWay = "poet";
}
