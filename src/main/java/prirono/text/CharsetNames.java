package prirono.text;

/**
 * Maps the charset names the library uses (as StringUtil.detectCharset returns them) to the names
 * Java's charset lookup knows.
 */
public final class CharsetNames {
    private CharsetNames() {
    }

    public static String resolve(String name) {
        if (name == null || name.equalsIgnoreCase("UTF8")) return "UTF-8";
        if (name.equals("8859_1")) return "ISO-8859-1";
        if (name.equalsIgnoreCase("Cp1252")) return "windows-1252";
        return name;
    }
}
