/*
 * Classifies the current process by comparing its name with the app's main process name and then
 * with the process the manifest declares for PlayService.
 */
package com.netease.cloudmusic.minisdk

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import com.netease.cloudmusic.mini.player.service.PlayService

object ProgressHelper {

    /**
     * MAIN in the app's own process, PLAY in the process the manifest gives PlayService (when that
     * is not the main one), OTHER anywhere else.
     */
    fun getProcessType(application: Application): Int {
        val name = currentProcessName(application)
        // A PlayService that shares the main process is classed as MAIN here.
        if (name == application.applicationInfo.processName) return ProcessConst.MAIN
        val playProcess = try {
            application.packageManager
                .getServiceInfo(ComponentName(application, PlayService::class.java), 0).processName
        } catch (e: PackageManager.NameNotFoundException) {
            // If the service is not in the manifest, no process counts as PLAY and any non-main
            // process is OTHER.
            null
        }
        return if (name == playProcess) ProcessConst.PLAY else ProcessConst.OTHER
    }

    private fun currentProcessName(application: Application): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Before Android P, searches the running processes for this pid; gives null when the list
        // is null or has no match.
        return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
