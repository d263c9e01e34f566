package com.prirono.android.service;

import org.w3c.dom.Document;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * File helpers of the streaming client's installation (files/prirono).
 */
public final class OctoInstaller {

    private OctoInstaller() {
    }

    /** Parses an XML file; null when it is missing or not well-formed. */
    public static Document readXML(File file) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(file);
        } catch (Exception e) {
            android.util.Log.e("OctoInstaller", "Could not read " + file + ": " + e);
            return null;
        }
    }
}
