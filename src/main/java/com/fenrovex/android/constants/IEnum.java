package com.fenrovex.android.constants;

/**
 * 功能描述：枚举用接口
 */
public interface IEnum {

    /**
     * 枚举名称
     * 
     * @return 枚举名称
     */
    public String getEnumName();

    /**
     * 枚举标签
     * 
     * @return 枚举标签
     */
    public String getLabel();

    /**
     * 枚举编码
     * 
     * @return 枚举编码
     */
    public String getCode();
}
