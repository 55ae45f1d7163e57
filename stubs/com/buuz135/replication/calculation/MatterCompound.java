// Stand-in for Replication's MatterCompound: the matter one item is worth, one value per matter type.
package com.buuz135.replication.calculation;

import com.buuz135.replication.api.IMatterType;

import java.util.LinkedHashMap;
import java.util.Map;

public class MatterCompound {

    private final Map<IMatterType, MatterValue> values = new LinkedHashMap<>();

    /** The live map (type to value); whoever builds a compound fills it. */
    public Map<IMatterType, MatterValue> getValues() {
        return values;
    }
}
