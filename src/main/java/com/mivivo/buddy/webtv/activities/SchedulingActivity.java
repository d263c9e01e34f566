package com.mivivo.buddy.webtv.activities;

/**
 * An empty subclass of CustomActivity, so all of its behaviour comes from CustomActivity.
 */
public class SchedulingActivity extends CustomActivity
{
}
