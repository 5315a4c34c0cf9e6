package com.dalralia.annotation.utils;

import javax.annotation.processing.Messager;
import javax.tools.Diagnostic;

/**
 * Messages of the build-time service file writer, through the annotation processor's Messager.
 */
public final class PrintTool {
    public static void log(String msg, Messager messager) {
        if (messager != null) {
            messager.printMessage(Diagnostic.Kind.NOTE, msg);
        }
    }

    public static void fatalError(String msg, Messager messager) {
        if (messager != null) {
            messager.printMessage(Diagnostic.Kind.ERROR, msg);
        }
    }
}
