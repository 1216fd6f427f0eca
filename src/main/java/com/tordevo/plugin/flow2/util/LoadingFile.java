/*
 * Registers flow and business XML definitions for a module. It walks a package folder under the
 * classes path recursively and passes each file ending in .flow.xml or .busi.xml to the matching
 * LFlowConst registration, under the module name.
 */
package com.tordevo.plugin.flow2.util;

import com.tordevo.plugin.flow2.consts.LFlowConst;
import com.tordevo.sys.util.ArrayUtil;
import com.tordevo.sys.util.SystemUtil;

import java.io.File;

public class LoadingFile {

    private static final String FlowFileSubfix = ".flow.xml";
    private static final String BusiFileSubfix = ".busi.xml";
    
    public static void addModule(String name, String basePackage){
        // A package such as com.a.b becomes the path /com/a/b.
        String basePath = new StringBuilder("/").append(basePackage.replaceAll("\\.", "/")).toString();
        File folder = new File(SystemUtil.getClassesPath() + basePath);
        loadFile(name, folder);
    }
    
    private static void loadFile(String name, File folder){
        File[] files = folder.listFiles();
        // File.listFiles returns null when the path is missing or is not a directory, in which
        // case nothing is registered. Files with other names are ignored.
        if(ArrayUtil.isNotNull(files)){
            File file = null;
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                if(file.isDirectory()){
                    loadFile(name, file);
                } else if(file.isFile()){
                    String fileName = file.getName();
                    if(fileName.endsWith(FlowFileSubfix)){
                        LFlowConst.addFlowResource(name, file);
                    } else if(fileName.endsWith(BusiFileSubfix)){
                        LFlowConst.addBusiResource(name, file);
                    }
                }
            }
        }
    }
}
