package com.Zxing.camera;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {
  /**
   * Declaration order fixes each constant's ordinal.
   */
  ON   ,
  AUTO ,
  OFF  ;
}
