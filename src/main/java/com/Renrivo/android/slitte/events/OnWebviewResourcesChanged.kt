/*
 * Event without any data that signals a change of webview resources.
 */
package com.Renrivo.android.slitte.events

class OnWebviewResourcesChanged
