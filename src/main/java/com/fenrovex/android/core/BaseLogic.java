package com.fenrovex.android.core;

/**
 * 功能逻辑基类
 */

public class BaseLogic {
}
