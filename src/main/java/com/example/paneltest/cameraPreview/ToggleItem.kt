package com.example.paneltest.cameraPreview

/**
 * By default an item requires the camera and is not a safe position.
 */
class ToggleItem(
        val id: String,
        val order: Int,
        val icon: String,
        var description: String?,
        val isSafePosition: Boolean = false,
        val resetAction: Boolean = true,
        val requirements: ToggleItemRequirements = ToggleItemRequirements(needsCamera = true),
        val action: (Unit) -> Unit
)
