/*
 * Groups enums that implement `IEnum`, here only `AuthFailureStatus`, each constant pairing a
 * label with a string code and a display value. Besides that enum's own static lookups,
 * `getCommonEnumLabel` and `getCommonEnumCode` find a nested enum by its simple class name through
 * reflection and map code to label or label to code. The reflective lookups return "" when nothing
 * matches, while the per-enum static lookups return null.
 */
package com.fenrovex.android.constants;

import com.fenrovex.android.utils.StringUtil;

/**
 * 功能描述：公用枚举
 */
public final class CommonEnum {

	/**
	 * 鉴定失败状态
	 */
	public static enum AuthFailureStatus implements IEnum {

	    /**
	     * Codes are the decimal strings "0" to "16", one per constant; `NONE` carries an empty
	     * value text.
	     */
	    NONE("NONE", "0", ""),
	    
			/**
			 * 认证失败
			 */
	    NOT_AUTHENTICATED("NOT_AUTHENTICATED", "1", "认证失败"),

			/**
			 * 无效的TOKEN_UID
			 */
	    INVALID_TOKEN_UID("INVALID_TOKEN_UID", "2", "无效的TOKEN_UID"),

			/**
			 * 无效的PUFID
			 */
	    INVALID_PUF_ID("INVALID_PUF_ID", "3", "无效的PUFID"),

			/**
			 * 无效的TOKEN_UID_PUF_ID
			 */
	    INVALID_TOKEN_UID_PUF_ID("INVALID_TOKEN_UID_PUF_ID", "4", "无效的TOKEN_UID_PUF_ID"),

			/**
			 * 参数错误
			 */
	    WRONG_PARAMETER("WRONG_PARAMETER", "5", "参数错误"),

			/**
			 * CHALLENGE过期
			 */
	    EXPIRED_CHALLENGE("EXPIRED_CHALLENGE", "6", "CHALLENGE过期"),

			/**
			 * challenge signature错误
			 */
	    WRONG_CHALLENGE_SIGNATURE("WRONG_CHALLENGE_SIGNATURE", "7", "challenge signature错误"),

			/**
			 * 未知错误
			 */
	    UNKNOWN("UNKNOWN", "8", "未知错误"),

			/**
			 * 加密数据库获取参数错误
			 */
	    INVALID_PARAMETER("INVALID_PARAMETER", "9", "加密数据库获取参数错误"),

			/**
			 * 获取KEY时出现异常
			 */
	    INVALID_VERAYO_KEY("INVALID_VERAYO_KEY", "10", "获取KEY时出现异常"),
	    
			/**
			 * 标签错误
			 */
	    NOT_UNRECOGNIZABLE_TAG("NOT_UNRECOGNIZABLE_TAG", "11", "标签错误"),
	    
			/**
			 * 标签读取失败
			 */
	    READ_FAILED("READ_FAILED", "12", "标签读取失败"),
	    
			/**
			 * 标签写入失败
			 */
	    WRITE_FAILED("WRITE_FAILED", "13", "标签写入失败"),

			/**
			 * 服务器连接失败
			 */
	    CONNECT_ERROR("CONNECT_ERROR", "14", "服务器连接失败"),
	    
			/**
			 * Reader认证失败
			 */
	    REDERAUTHFAILDED("REDERAUTHFAILDED", "15", "Reader认证失败"),
	    
			/**
			 * 不支持认证版本
			 */
	    UNSUPPORTED_AUTH_VERSION("UNSUPPORTED_AUTH_VERSION", "16", "不支持认证版本");
	    
		private String label;

		private String code;

		private String value;

		@Override
		public String getEnumName() {
			// Returns "CheckResult", not the class name; the reflective lookups below match on the
			// simple class name, so callers must pass "AuthFailureStatus" there.
			return "CheckResult";
		}

		AuthFailureStatus(String label, String code, String value) {
			this.label = label;
			this.code = code;
			this.value = value;
		}

		/**
		 * 根据枚举code值，取得枚举lable
		 * 
		 * @param code
		 */
		public static String getEnumLabel(String code) {
			// Linear scan over all constants; the first code match wins, and null means no
			// constant matched.
			for (AuthFailureStatus c : AuthFailureStatus.values()) {
				if (StringUtil.isEqual(c.getCode(), code)) {
					return c.label;
				}
			}
			return null;
		}

		/**
		 * 根据枚举lable值，取得枚举code
		 * 
		 * @param label
		 */
		public static String getEnumCode(String label) {
			// Labels equal the constant names, so for example "EXPIRED_CHALLENGE" yields "6".
			for (AuthFailureStatus c : AuthFailureStatus.values()) {
				if (StringUtil.isEqual(c.getLabel(), label)) {
					return c.code;
				}
			}
			return null;
		}

		/**
		 * 根据枚举lable值，取得枚举value
		 * 
		 * @param label
		 */
		public static String getEnumValue(String label) {
			for (AuthFailureStatus c : AuthFailureStatus.values()) {
				if (StringUtil.isEqual(c.getLabel(), label)) {
					return c.value;
				}
			}
			return null;
		}

		/**
		 * 获取枚举值
		 * 
		 * @return
		 */
		public String getValue() {
			return value;
		}

		/**
		 * 设置枚举值
		 * 
		 * @param value
		 */
		public void setValue(String value) {
			// Enum constants are single shared instances, so this changes the value for every
			// later caller of `getValue` or `getEnumValue` on that constant for the rest of the
			// process.
			this.value = value;
		}

		/**
		 * 取得枚举lable
		 * 
		 * @return
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * 取得枚举code
		 */
		@Override
		public String getCode() {
			return code;
		}

		@Override
		public String toString() {
			// The label equals the constant name, so this gives the same text as the default
			// `toString`.
			return label;
		}

		/**
		 * 返回枚举值(枚举符合实现IEnum的接口，增加了获取字符串值的方法)
		 * 
		 * @return
		 */
		public String toValueString() {
			// `String.valueOf` on a String returns it unchanged unless it is null, which becomes
			// "null".
			return String.valueOf(code);
		}

		/**
		 * 返回枚举label(枚举符合实现IEnum的接口，增加了获取字符串的方法)
		 * 
		 * @return
		 */
		public String toLabelString() {
			return String.valueOf(label);
		}
	}

	/**
	 * Private, so the holder class is never instantiated.
	 */
	private CommonEnum() {
	}

	/**
	 * 枚举描述：取得枚举lable代码
	 * 
	 * @param EnumType
	 *            枚举类型代码 <br>
	 *            （注：使用枚举中定义的枚举类型常量）
	 * @param EnumKey
	 *            枚举代码 <br>
	 *            （注：使用枚举中定义的对应各枚举常量定义）
	 * @return 枚举表示（枚举中定义的lable,若未找到则为""）
	 */
	public static String getCommonEnumLabel(String EnumType, String EnumKey) {

		// Stays "" unless both the enum type and the code match.
		String EnumName = "";
		// 取得所有枚举定义类
		Class<?>[] enumClasses = CommonEnum.class.getClasses();
		// `getClasses` lists the public member classes and interfaces, so the `isEnum` check below
		// skips anything that is not an enum.
		int enumCnt = enumClasses.length;
		// 遍历枚举
		for (int i = 0; i < enumCnt; i++) {
			// 取得枚举类
			Class<?> enumClass = enumClasses[i];

			// Cuts the binary name at the last `$`, so for example
			// `com.fenrovex.android.constants.CommonEnum$AuthFailureStatus` becomes
			// "AuthFailureStatus".
			String enumName = enumClass.getName();
			// 取得枚举类名称
			enumName = enumName.substring(enumName
					.lastIndexOf(WSConstants.INNER_CLASS_SEPARATOR) + 1);
			// 取得枚举类型符合的枚举对象
			if (enumClass.isEnum() && StringUtil.isEqual(enumName, EnumType)) {
				// 遍历该枚举的常量
				for (Object o : enumClass.getEnumConstants()) {
					// Every constant of a matched enum must implement `IEnum`, or this cast
					// throws.
					IEnum enumTmp = ((IEnum) o);
					// 比较枚举代码
					if (StringUtil.isEqual(EnumKey, enumTmp.getCode())) {
						EnumName = enumTmp.getLabel();
						break;
					}
				}
				// Stops after the first enum whose name matches, even when no code matched,
				// leaving the result "".
				break;
			}
		}
		// 返回枚举名
		return EnumName;
	}

	/**
	 * 枚举描述：取得枚举code
	 * 
	 * @param EnumType
	 *            枚举类型代码 <br>
	 *            （注：使用枚举中定义的枚举类型常量）
	 * @param EnumName
	 *            枚举名称 <br>
	 *            （注：使用枚举中定义的对应各枚举常量定义）
	 * @return 枚举代码（枚举中定义的code,若未找到则为""）
	 */
	public static String getCommonEnumCode(String EnumType, String EnumName) {

		// Stays "" unless both the enum type and the label match.
		String EnumKey = "";
		// 取得所有枚举定义类
		Class<?>[] enumClasses = CommonEnum.class.getClasses();
		int enumCnt = enumClasses.length;
		// 遍历枚举
		for (int i = 0; i < enumCnt; i++) {
			// 取得枚举类
			Class<?> enumClass = enumClasses[i];

			String enumName = enumClass.getName();
			// 取得枚举类名称
			enumName = enumName.substring(enumName
					.lastIndexOf(WSConstants.INNER_CLASS_SEPARATOR) + 1);
			// 取得枚举类型符合的枚举对象
			if (enumClass.isEnum() && StringUtil.isEqual(enumName, EnumType)) {
				// 遍历该枚举的常量
				for (Object o : enumClass.getEnumConstants()) {
					IEnum enumTmp = ((IEnum) o);
					// 比较枚举名称
					if (StringUtil.isEqual(EnumName, enumTmp.getLabel())) {
						// For example, type "AuthFailureStatus" with label "READ_FAILED" yields
						// "12".
						EnumKey = enumTmp.getCode();
						break;
					}
				}
				// As in the label lookup, the search ends at the first matching enum type, whether
				// or not a label matched.
				break;
			}
		}
		// 返回枚举代码
		return EnumKey;
	}

}
