/*
 * Answers questions about the device (manufacturer, model, ROM version and CPU ABI) for the rest
 * of the app. Each public check in RomChecks returns the value of a private lazy, so the first
 * call does the work and later calls return the cached Boolean. That work is either reading Build
 * fields or running getprop through getSystemProperty. Version checks parse text read from system
 * properties and give false when that text is missing or not numeric.
 */
package app.util

import android.os.Build
import android.text.TextUtils
import app.dispatch.log.Logger
import app.file.util.AppContext
import app.file.util.BlankChecker
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object RomInfo {
  private val TAG = RomInfo::class.java.simpleName

  object RomChecks {
    /**
     * Drops the first character and parses the rest, so "V10" gives 10. An empty or one-character
     * input, or a remainder that is not an integer, gives 1, which keeps the MIUI check below 8.
     */
    private fun convertMiuiVersionToInt(miuiVersion: String): Int {
      var miuiVersion = miuiVersion
      Logger.trace("FLT", "MIUI VERSION 》$miuiVersion")
      try {
        if (!TextUtils.isEmpty(miuiVersion) && miuiVersion.length > 1) {
          miuiVersion = miuiVersion.substring(1)
          return Integer.parseInt(miuiVersion)
        }
      } catch (e: Exception) {
        Logger.error(RomInfo.TAG, "convertMIUIVersionToInt has exception", e)
      }

      return 1
    }

    private fun readMiuiVersionName(): String {
      return getSystemProperty("ro.miui.ui.version.name")
    }

    // Reads a system property through the getprop command; returns "" if the command fails.
    fun getSystemProperty(property: String): String {
      // Only the first line of getprop output is read; a property that prints nothing yields a
      // null line, which becomes "" on return.
      val line: String?
      var input: BufferedReader? = null
      var process: Process? = null
      try {
        process = Runtime.getRuntime().exec("getprop $property")
        input = BufferedReader(
            InputStreamReader(process.inputStream), 1024)
        line = input.readLine()
      } catch (ex: IOException) {
        ex.printStackTrace()
        return ""
      } finally {
        if (input != null) {
          try {
            input.close()
          } catch (e: IOException) {
            e.printStackTrace()
          }

        }
        process?.destroy()
      }
      return line ?: ""
    }


    fun isXiaoMi(): Boolean {
      return xiaomiLazy.value
    }


    fun isMIUIOverV8(): Boolean {
      return miuiOverV8Lazy.value
    }

    fun isColorOSGTE5(): Boolean {
      return colorOsGte5Lazy.value
    }

    fun isBelowXiaomi2S(): Boolean {
      return belowXiaomi2SLazy.value
    }

    fun isOnePlus7(): Boolean {
      return onePlus7Lazy.value
    }

    fun isMeiZu(): Boolean {
      return meizuLazy.value
    }

    fun isVIVO(): Boolean {
      return vivoLazy.value
    }

    fun isVIVO3M(): Boolean {
      return vivo3MLazy.value
    }

    fun isMX4(): Boolean {
      return mx4Lazy.value
    }

    fun isOPPOR15() : Boolean = oppoR15Lazy.value

    fun isHuawei(): Boolean {
      return huaweiLazy.value
    }

    fun isOPPO(): Boolean {
      return oppoLazy.value
    }

    fun isSamsung(): Boolean {
      return samsungLazy.value
    }

    fun isSupportArmInstruction(): Boolean {
      return supportArmLazy.value
    }

    fun isX86(): Boolean {
      return x86Lazy.value
    }

    /**
     * Each manufacturer check upper-cases the value and tests for a substring, so any casing
     * matches.
     */
    private val xiaomiLazy = lazy {
      val manufacturer = Build.MANUFACTURER
      manufacturer != null && manufacturer.toUpperCase().contains("XIAOMI")
    }

    private val oppoLazy = lazy {
      val manufacturer = Build.MANUFACTURER
      manufacturer != null && manufacturer.toUpperCase().contains("OPPO")
    }

    private val samsungLazy = lazy {
      val manufacturer = Build.MANUFACTURER
      manufacturer != null && manufacturer.toUpperCase().contains("SAMSUNG")
    }

    /**
     * The && short-circuits, so getprop runs only on devices whose manufacturer contains XIAOMI.
     */
    private val miuiOverV8Lazy = lazy { isXiaoMi() && convertMiuiVersionToInt(readMiuiVersionName()) >= 8 }
    private val colorOsGte5Lazy = lazy {
      var version: String = getSystemProperty("ro.build.version.opporom")
      // Removes every "V", so "V5.2" becomes "5.2" and passes because 5.2 >= 5.0. An empty value
      // makes toFloat throw; the catch logs it and the result is false.
      if(!BlankChecker.INSTANCE.isNullOrEmpty(version)) {
        version = version.replace("V","")
      }

      try {
        if(version.toFloat() >= 5.0) {
          return@lazy true
        }
      } catch (e : Exception){
        Logger.warn(TAG, e.message)
      }
      return@lazy false
    }
    private val belowXiaomi2SLazy = lazy {
      val deviceName = Build.MODEL
      val makerName = Build.MANUFACTURER
      // Requires the manufacturer to equal Xiaomi ignoring case. The upper-cased model must then
      // contain MI2 (for example "MI2S") or equal MI-ONE Plus.
      if ("Xiaomi".equals(makerName, ignoreCase = true)) {
        var name = deviceName
        if (name.isNotEmpty()) {
          name = name.toUpperCase()
          if (name.contains("MI2") || "MI-ONE Plus".equals(name, ignoreCase = true)) {
            return@lazy true
          }
        }
      }
      false
    }
    private val onePlus7Lazy = lazy {
      val device = getSystemProperty("ro.product.vendor.device")
      if (!BlankChecker.INSTANCE.isBlank(device)) {
        // This is a whole-string match after upper-casing; a blank property gives false without
        // comparing.
        device.toUpperCase().equals("ONEPLUS7")
      } else {
        false
      }
    }
    private val meizuLazy = lazy {
      val manufacturer = Build.MANUFACTURER
      Logger.info(TAG, manufacturer)
      manufacturer != null && manufacturer.toUpperCase().contains("MEIZU")
    }
    private val vivoLazy = lazy {
      val manufacturer = Build.MANUFACTURER
      manufacturer != null && manufacturer.toUpperCase().contains("VIVO")
    }
    private val vivo3MLazy = lazy {

      val model = Build.MODEL
      model != null && model.toUpperCase().startsWith("VIVO V3M")
    }

    private val mx4Lazy = lazy {
      val device = Build.DEVICE
      Logger.format(TAG, "device %s", device)
       device != null && device.equals("MX4", true)
    }

    private val oppoR15Lazy = lazy {
      val device = Build.DEVICE
      Logger.format(TAG, "device %s", device)
      device != null && device.equals("PACM00", true)
    }

    private val huaweiLazy = lazy {
      val manufacturer = Build.MANUFACTURER
      manufacturer != null && manufacturer.toUpperCase().contains("HUAWEI")
    }
    private val supportArmLazy = lazy {
      val cpuAbi = Build.CPU_ABI
      // This is a whole-string comparison, so an ABI such as x86_64 does not equal X86 and still
      // counts as supporting ARM here.
      !"X86".equals(Build.CPU_ABI2, true) && !"X86".equals(cpuAbi, true)
    }

    private val x86Lazy = lazy {
      val cpuAbi = Build.CPU_ABI
      val cpuAbi2 = Build.CPU_ABI2
      // True only if at least one Build ABI field is non-empty and one of the two Build ABIs, or
      // the ro.product.cpu.abi value read through AppContext, equals X86 ignoring case.
      val arch = AppContext.getSystemProperty("ro.product.cpu.abi")
      (!TextUtils.isEmpty(cpuAbi2) || !TextUtils.isEmpty(cpuAbi))
          && ("X86".equals(cpuAbi2, true) || "X86".equals(cpuAbi, true) || "X86".equals(
          arch, true))
    }
  }
}
