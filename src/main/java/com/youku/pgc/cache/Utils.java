/*
 * Tests whether a config's storage mode shares a bit with a given flag.
 */
package com.youku.pgc.cache;

import com.youku.pgc.cache.EDefines.EStoreType;

public class Utils {

    public static boolean isStoreType(CacheConfig cfg, EStoreType type) {
        boolean result = false;

        // A null config or a null flag gives false.
        if(cfg != null && type != null) {
            int dtoStoreType = cfg.dto.getStoreType().type;
            int flagType = type.type;
            // Example: STORE_DB_RAM (5) & STORE_RAM (4) = 4, so true; STORE_DB (1) & STORE_RAM (4)
            // = 0, so false.
            int common = dtoStoreType & flagType;
            if(common > 0)
                result = true;
        }

        return result;
    }
}
