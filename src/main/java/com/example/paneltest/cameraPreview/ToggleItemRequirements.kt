package com.example.paneltest.cameraPreview

/**
 * Both flags default to false. isInPermanentMode: choosing the item keeps the permanent scan mode;
 * onlyActivateWhenOpening: the item's function runs only while the camera is open.
 */
class ToggleItemRequirements(
        val isInPermanentMode: Boolean = false,
        val onlyActivateWhenOpening: Boolean = false
)
