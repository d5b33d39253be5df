package com.Renrivo.android.chayns.api.models;

/**
 * The cover of a tapp; the app only carries it along with the tab.
 */
public class Cover
{
}
