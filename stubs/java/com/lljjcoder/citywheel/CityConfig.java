/* Stand-in for the city picker library's settings, which no registry serves: there are none to set. */
package com.lljjcoder.citywheel;

import android.content.Context;

public class CityConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        public CityConfig build() {
            return new CityConfig();
        }
    }
}
