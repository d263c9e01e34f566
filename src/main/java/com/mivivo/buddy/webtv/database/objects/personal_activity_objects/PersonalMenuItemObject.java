package com.mivivo.buddy.webtv.database.objects.personal_activity_objects;

/*
Used as model to return items in personal activity...
 */
public class PersonalMenuItemObject {

    public String menuItemName = "";
    public String menuItemIconUrl = "";

    public PersonalMenuItemObject() {}

    /**
     * Returns the part of the path after the last '/' with spaces replaced by %20.
     * e.g. dir/some file.png becomes some%20file.png
     * @param pathWithExtension path of the file
     * @return filename
     */
    public static String getFilename(String pathWithExtension) {
        // A path with no '/' gives lastIndexOf -1, so the whole string is kept. A null path
        // throws.
        return pathWithExtension.substring(pathWithExtension.lastIndexOf('/')+1, pathWithExtension.length()).replace(" ", "%20");
    }
}
