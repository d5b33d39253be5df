package com.example.paneltest.cameraPreview

/**
 * Both flags default to false; ToggleItem's default sets needsCamera.
 */
class ToggleItemRequirements(
        val needsFlash: Boolean = false,
        val needsCamera: Boolean = false
)
