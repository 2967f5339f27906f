/*
 * Builds file and folder paths for dictionary files: temporary, asset and download dictionaries
 * live in named folders of the app's external files area, and the ex dictionary lives in a folder
 * of internal storage. All methods are static and only compose paths, though the platform's
 * getExternalFilesDir may create the folder it returns.
 */
package app.dict.storage;

import android.content.Context;

import java.io.File;

public class DictPaths {

    public static final String TEMP_DICT = "tempDict";
    public static final String ASSET_DICT = "assetsDict";
    public static final String DOWNLOAD_DICT = "downloadDict";
    public static final String EX_DICT = "exDict";

    public static String tempDirPath(Context context){
        File file = context.getExternalFilesDir(TEMP_DICT);
        // With no external storage the folder is null and the path is empty, so tempFileById with
        // id 7 yields "/7".
        return file == null ? "" : file.getAbsolutePath();
    }

    public static File tempDictDir(Context context){
        // Unlike tempDirPath, this returns a null folder unchanged.
        return context.getExternalFilesDir(TEMP_DICT);
    }

    public static File downloadFileById(Context context, int id){
        return new File(downloadDirPath(context) + File.separator + id);
    }

    public static String downloadDirPath(Context context){
        File file = context.getExternalFilesDir(DOWNLOAD_DICT);
        return file == null ? "" : file.getAbsolutePath();
    }

    public static File downloadFileByName(Context context, String name){
        return new File(downloadDirPath(context) + File.separator + name);
    }

    public static File tempFileByName(Context context, String dictName){
        return new File(tempDirPath(context) + File.separator + dictName);
    }

    public static File tempFileById(Context context, int id){
        return new File(tempDirPath(context) + File.separator + id);
    }

    public static File dictionaryJsonFile(Context context) {
        return new File(exDictDirPath(context) + File.separator + "dictionary.json");
    }

    public static String exDictDirPath(Context context){
        return context.getFilesDir() + File.separator + EX_DICT;
    }

    public static File assetFileById(Context context, int id){
        return new File(assetsDirPath(context) + File.separator + id);
    }

    public static String assetsDirPath(Context context){
        File file = context.getExternalFilesDir(ASSET_DICT);
        return file == null ? "" : file.getAbsolutePath();
    }

    public static File[] downloadFileList(Context context){
        File file = new File(downloadDirPath(context));
        // listFiles returns null when the folder is missing or the path is empty, so callers must
        // handle null as well as an empty array.
        return file.listFiles();
    }
}
