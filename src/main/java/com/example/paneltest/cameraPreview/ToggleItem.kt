package com.example.paneltest.cameraPreview

/**
 * By default an item is resumed when the camera opens and has no requirements.
 */
class ToggleItem(
        val actionIdentifier: String,
        val priority: Int,
        val icon: String,
        var description: String?,
        val isInitialToggleState: Boolean = false,
        val isResumeToggledOnCameraOpening: Boolean = true,
        val toggleItemRequirements: ToggleItemRequirements = ToggleItemRequirements(),
        val functionToBeCalled: (Unit) -> Unit
)
