package com.seltelio.service.face;

/**
 * Gender.
 */
public enum Gender {
  /**
   * 男.
   */
  Male(1),

  /**
   * 女.
   */
  Female(0);

  /**
   * Parse integer to gender, null if not found.
   *
   * @param code
   *          integer gender.
   * @return gender
   */
  public static Gender parseInt(int code) {
    // A linear search over the two constants; an unknown code returns null, which callers must
    // handle. Male is 1 and Female is 0.
    for (final Gender gender : Gender.values()) {
      if (gender.getCode() == code) {
        return gender;
      }
    }
    return null;
  }

  private int code;

  /**
   * Constructs a gender object.
   *
   * @param code
   *          code
   */
  Gender(int code) {
    this.code = code;
  }

  /**
   * Gets the integer code.
   *
   * @return integer code of gender.
   */
  public int getCode() {
    return code;
  }
}
