/*
 * Returns the storage volume paths reported by StorageManager's getVolumePaths, calling that
 * method by reflection on the service taken from the given context.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SDUtil {

  @SuppressLint("NewApi")
  public static String[] storePathList(Context mActivity) {
        // Stays null when the lookup or the call fails, so callers must expect a null array.
        String paths[] = null;
        StorageManager storageManager = (StorageManager) mActivity
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is hidden API, reached through reflection
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            // invoke passes no arguments, matching the no-argument lookup; an exception thrown
            // inside the method arrives wrapped as InvocationTargetException.
            paths = (String[]) getVolumePathsMethod.invoke(storageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

}
