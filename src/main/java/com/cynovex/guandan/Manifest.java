/*
 * Holds the custom advertising permission name as a string constant.
 */
package com.cynovex.guandan;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN="com.cynovex.guandan.openadsdk.permission.TT_PANGOLIN";
  }
}
