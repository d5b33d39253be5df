/*
 * Runs one file upload by handing every argument to uploadFileBody inside supervisorScope and
 * returning whatever that body returns.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.privatechaynsspace.models.ProgressListener
import com.Renrivo.android.slitte.privatechaynsspace.models.User
import java.io.File
import kotlinx.coroutines.supervisorScope

/**
 * Inside supervisorScope, a failing child coroutine does not cancel this scope or its siblings.
 */
internal suspend fun PrivateChaynsSpaceHelper.uploadFileScope(file: File, relativeRootPath: List<String>?, users: ArrayList<User>, showUploadProgress: Boolean, customProgressListener: ProgressListener?) =
    supervisorScope { uploadFileBody(file, relativeRootPath, users, showUploadProgress, customProgressListener) }
