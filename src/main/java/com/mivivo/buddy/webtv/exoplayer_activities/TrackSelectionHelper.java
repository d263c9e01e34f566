/*
 * Builds a single-choice dialog for one renderer of a MappingTrackSelector and turns the picked
 * item into selector calls. showSelectionDialog fills the visible items and the parallel
 * itemOverrides list and has to run before onClick, which reads rendererIndex, trackGroups and
 * itemOverrides from the last dialog built. Item 0 disables the renderer, item 1 clears overrides
 * so the selector chooses by itself, and item n from 2 on applies itemOverrides[n - 2]. The item
 * that matches the current override opens checked.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.mivivo.buddy.webtv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Dialog listing one renderer's tracks (Disabled, Default, then Auto and each track of every
 * group); the choice is applied to the track selector, which makes the player select again.
 */
public class TrackSelectionHelper implements DialogInterface.OnClickListener {

    /**
     * Factory for single-track overrides; it is shared by all instances.
     */
    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();

    private final MappingTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * rendererIndex and trackGroups describe the last dialog shown and are read back in onClick.
     */
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    /** The override of each list item after Disabled and Default. */
    private final List<SelectionOverride> itemOverrides = new ArrayList<SelectionOverride>();

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title, MappedTrackInfo trackInfo,
                                    int rendererIndex) {
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // Cleared so its indices line up with this dialog's items only.
        itemOverrides.clear();

        List<CharSequence> items = new ArrayList<CharSequence>();
        items.add(activity.getString(R.string.selection_disabled));
        items.add(activity.getString(R.string.selection_default));
        SelectionOverride current = selector.getSelectionOverride(rendererIndex, trackGroups);
        // Starts at Disabled when the renderer is off, else at Default; a matching override moves
        // the check only in the second case (checked == 1).
        int checked = selector.getRendererDisabled(rendererIndex) ? 0 : 1;

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            // Auto is offered only with an adaptive factory, a group of two or more tracks and
            // adaptive support from the renderer.
            if (adaptiveTrackSelectionFactory != null && group.length > 1
                    && trackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false)
                    != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED) {
                int[] all = new int[group.length];
                int count = 0;
                for (int i = 0; i < group.length; i++) {
                    if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, i)
                            == RendererCapabilities.FORMAT_HANDLED) {
                        all[count++] = i;
                    }
                }
                // Trims to the handled tracks; Auto is listed only when at least two remain.
                // Example: a group of three with track 1 unhandled gives Auto over tracks [0, 2].
                all = Arrays.copyOf(all, count);
                if (all.length > 1) {
                    items.add(activity.getString(R.string.selection_auto));
                    itemOverrides.add(new SelectionOverride(adaptiveTrackSelectionFactory, groupIndex, all));
                    if (checked == 1 && isSame(current, itemOverrides.get(itemOverrides.size() - 1))) {
                        checked = items.size() - 1;
                    }
                }
            }
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                // Unhandled tracks get no item, so item positions don't follow track indices;
                // itemOverrides keeps the real group and track.
                if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex)
                        != RendererCapabilities.FORMAT_HANDLED) {
                    continue;
                }
                items.add(buildTrackName(group.getFormat(trackIndex), trackIndex));
                itemOverrides.add(new SelectionOverride(FIXED_FACTORY, groupIndex, trackIndex));
                if (checked == 1 && isSame(current, itemOverrides.get(itemOverrides.size() - 1))) {
                    checked = items.size() - 1;
                }
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), checked, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Items are offset by two (Disabled, Default), hence which - 2 below.
        if (which == 0) {
            selector.setRendererDisabled(rendererIndex, true);
        } else if (which == 1) {
            selector.setRendererDisabled(rendererIndex, false);
            selector.clearSelectionOverrides(rendererIndex);
        } else {
            // Re-enables the renderer first, so picking a track also undoes an earlier Disabled.
            selector.setRendererDisabled(rendererIndex, false);
            selector.setSelectionOverride(rendererIndex, trackGroups, itemOverrides.get(which - 2));
        }
        dialog.dismiss();
    }

    private static boolean isSame(SelectionOverride a, SelectionOverride b) {
        // A null current means no override and never matches; factories are compared by class
        // because each override holds its own instance.
        return a != null && a.groupIndex == b.groupIndex && a.factory.getClass() == b.factory.getClass()
                && Arrays.equals(a.tracks, b.tracks);
    }

    /** e.g. "1280x720, 2.50 Mbit" or "en, 2ch, 0.13 Mbit"; "Track n" when nothing is known. */
    private static String buildTrackName(Format format, int trackIndex) {
        // Example: width 1280, height 720, bitrate 2500000 gives "1280x720, 2.50 Mbit"; language
        // "und" is skipped.
        List<String> parts = new ArrayList<String>();
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            parts.add(format.width + "x" + format.height);
        }
        if (format.language != null && !format.language.isEmpty() && !"und".equals(format.language)) {
            parts.add(format.language);
        }
        if (format.channelCount != Format.NO_VALUE) {
            parts.add(format.channelCount + "ch");
        }
        if (format.bitrate != Format.NO_VALUE) {
            parts.add(String.format(Locale.US, "%.2f Mbit", format.bitrate / 1000000f));
        }
        if (parts.isEmpty()) {
            // With nothing known, a non-numeric id is shown, else a 1-based "Track n": index 2
            // with id "3" gives "Track 3".
            return format.id != null && !format.id.isEmpty() && !format.id.matches("\\d+")
                    ? format.id : "Track " + (trackIndex + 1);
        }
        StringBuilder name = new StringBuilder(parts.get(0));
        for (int i = 1; i < parts.size(); i++) {
            name.append(", ").append(parts.get(i));
        }
        return name.toString();
    }
}
