/*
 * Merges the service descriptions gathered during annotation processing into JSON resource files,
 * one per interface name, under META-INF/m_services/ in the class output. Each interface is
 * handled in turn. Any existing file is read through ServicesFiles, entries equal to the new ones
 * are dropped, and the new entries are appended. The result is written back through the Filer.
 * Both the Filer and the Messager come from the processing environment, and every step is logged
 * through PrintTool.
 */
package com.dalralia.annotation.utils;

import com.google.gson.reflect.TypeToken;
import com.dalralia.annotation.bean.ServiceBean;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

public class FileRWTool {

    public static void generateConfigFiles(ProcessingEnvironment env,
                                           Map<String, List<ServiceBean>> services) {
        // A null environment or map writes nothing and reports nothing.
        if (env == null || services == null) {
            return;
        }
        Filer filer = env.getFiler();
        Messager messager = env.getMessager();

        for (String interfaceName : services.keySet()) {
            // the resource path shall always be separated by /, like com/example/Foo.class
            String resourceFile = "META-INF/m_services/" + interfaceName;
            PrintTool.log("Working on resource file: " + resourceFile, messager);
            try {
                List<ServiceBean> descriptions = new ArrayList<>();
                try {
                    // The empty package argument makes the path relative to the class output root.
                    // When the file is absent, either this call or openInputStream throws
                    // IOException, and the inner catch leaves descriptions empty.
                    FileObject existingFile =
                            filer.getResource(StandardLocation.CLASS_OUTPUT, "", resourceFile);
                    PrintTool.log("Looking for existing resource file at " + existingFile.toUri(), messager);
                    List<ServiceBean> oldServices = ServicesFiles.readJsonServiceFile(
                            existingFile.openInputStream(), new TypeToken<ArrayList<ServiceBean>>() {
                            });
                    PrintTool.log("Existing service entries: " + oldServices, messager);
                    // readJsonServiceFile returns null for an empty or unparsable file, so nothing
                    // old is carried over in that case.
                    if (oldServices != null) {
                        descriptions.addAll(oldServices);
                    }
                } catch (IOException e) {
                    // According to the javadoc, Filer.getResource throws an exception
                    // if the resource doesn't already exist, but the docs on
                    // FileObject.openInputStream() say to throw FileNotFoundException
                    // if the resource can't be opened, so we need to be able to
                    // handle both.
                    PrintTool.log("Resource file did not already exist.", messager);
                }
                List<ServiceBean> toneservices = services.get(interfaceName);
                //去重
                if (toneservices != null) {
                    // Removing first and appending after means an entry found in both old and new
                    // lists appears once, in its new position. Matching uses ServiceBean's equals.
                    descriptions.removeAll(toneservices);
                }
                // A null new list rewrites the old contents as they are. An empty new list makes
                // addAll return false, so the file is left unwritten. Any non-empty list changes
                // descriptions and triggers the write.
                if (toneservices == null || descriptions.addAll(toneservices)) {
                    PrintTool.log("New service file contents: " + descriptions, messager);
                    FileObject fileObject = filer.createResource(
                            StandardLocation.CLASS_OUTPUT, "", resourceFile);
                    // writeJsonServiceFile only flushes, so try-with-resources is what closes the
                    // resource stream.
                    try (OutputStream out = fileObject.openOutputStream()) {
                        ServicesFiles.writeJsonServiceFile(descriptions, out);
                    }
                    PrintTool.log("Wrote to: " + fileObject.toUri(), messager);
                } else {
                    PrintTool.log("No new service entries being added.", messager);
                }

            } catch (IOException e) {
                // Returning here ends the loop, so interfaces not yet handled get no file.
                PrintTool.fatalError("Unable to create " + resourceFile + ", " + e, messager);
                return;
            }
        }
    }
}
