/*
 * Holds two static tables shared across the process: live activities keyed by a string tag, and
 * message texts keyed by status code. Callers reach both only through nested holder classes that
 * cannot be instantiated, so every caller sees the same maps.
 */
package net.quanotec.app.base.error;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide tables shared by the base layer: the live activities by tag, and the messages shown
 * for server and request status codes.
 */
public final class ActivityStack {

  private ActivityStack() {
  }

  /**
   * Activities registered by QuanotecBaseActivity under their simple class name; a later instance
   * of the same class replaces the earlier one.
   */
  public static final class ActivityRegistry {

    /**
     * A concurrent map, so registering and looking up from different threads needs no outside
     * lock; it rejects null keys and values.
     */
    public static final Map<String, Activity> activities = new ConcurrentHashMap<String, Activity>();

    private ActivityRegistry() {
    }
  }

  /**
   * Message texts by status code, filled at start (CommonConfig.ResponseMessages) and read when a
   * request fails. A code with no text gives null, so callers fall back to their own toast.
   */
  public static final class ErrorMessages {

    /**
     * Each single put or get is atomic; putting the same code twice keeps the last text.
     */
    private static final Map<Integer, String> messages =
            Collections.synchronizedMap(new HashMap<Integer, String>());

    private ErrorMessages() {
    }

    public static void put(int code, String message) {
      messages.put(code, message);
    }

    public static String getMessage(int code) {
      return messages.get(code);
    }
  }
}
