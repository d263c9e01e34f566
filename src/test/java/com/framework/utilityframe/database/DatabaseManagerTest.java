package com.framework.utilityframe.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.mivivo.buddy.webtv.database.objects.TVChannelObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    @Test
    public void tableBuiltFromObjectStoresAndReadsRows() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager database = new DatabaseManager(context);
        database.addTable(new TVChannelObject());
        assertTrue(database.createDatabase("test.db", 1));

        TVChannelObject channel = new TVChannelObject();
        channel.title = "News";
        channel.channel_number = 7;
        assertTrue(database.insertRecord(channel) > 0);

        ArrayList<HashMap<String, String>> rows = database.select(
                "SELECT title, channel_number FROM TVChannelObject", new ArrayList<>(Arrays.asList("title", "channel_number")));
        assertEquals(1, rows.size());
        assertEquals("News", rows.get(0).get("title"));
        assertEquals("7", rows.get(0).get("channel_number"));

        assertTrue(database.deleteEntity("TVChannelObject"));
        assertEquals(0, database.select("SELECT title FROM TVChannelObject", new ArrayList<>(Arrays.asList("title"))).size());
    }
}
