package com.mivivo.buddy.webtv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * SubRip (.srt) subtitles: blocks of a counter line, a "start --> end" time line and one or more
 * text lines, separated by blank lines. Text lines are joined with "<br />" because captions are
 * shown through Html.fromHtml.
 */
public class FormatSRT implements TimedTextFileFormat {

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        TimedTextObject tto = new TimedTextObject();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        boolean hadText = false;
        try {
            String line = br.readLine();
            // A UTF-8 byte order mark would otherwise stick to the first counter.
            if (line != null && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            while (line != null) {
                line = line.trim();
                if (line.length() == 0) {
                    line = br.readLine();
                    continue;
                }
                hadText = true;
                // The counter line is optional in practice; the time line is what starts a block.
                if (!line.contains("-->")) {
                    line = br.readLine();
                    if (line == null || !line.contains("-->")) {
                        continue;
                    }
                }
                Caption caption = new Caption();
                try {
                    String[] times = line.trim().split("-->");
                    caption.start = new Time(times[0]);
                    // Anything after the end time (SRT position coordinates) is ignored.
                    caption.end = new Time(times[1].trim().split("\\s+")[0]);
                } catch (RuntimeException e) {
                    caption = null;
                }
                StringBuilder text = new StringBuilder();
                line = br.readLine();
                while (line != null && line.trim().length() > 0) {
                    if (text.length() > 0) {
                        text.append("<br />");
                    }
                    text.append(line.trim());
                    line = br.readLine();
                }
                if (caption != null) {
                    caption.content = text.toString();
                    int key = caption.start.mseconds;
                    // Two captions starting at the same moment both stay.
                    while (tto.captions.containsKey(key)) {
                        key++;
                    }
                    tto.captions.put(key, caption);
                }
            }
        } finally {
            br.close();
        }
        if (hadText && tto.captions.isEmpty()) {
            throw new FatalParsingException("No SRT caption found in " + fileName);
        }
        return tto;
    }

    /**
     * Writes the captions back as SRT lines, numbered from 1.
     */
    @Override
    public Object toFile(TimedTextObject timedTextObject) {
        List<String> lines = new ArrayList<String>();
        int counter = 1;
        for (Caption caption : timedTextObject.captions.values()) {
            lines.add(Integer.toString(counter++));
            lines.add(srtTime(caption.start) + " --> " + srtTime(caption.end));
            for (String text : caption.content.split("<br />")) {
                lines.add(text);
            }
            lines.add("");
        }
        return lines.toArray(new String[lines.size()]);
    }

    private static String srtTime(Time time) {
        int ms = time.mseconds;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
    }
}
