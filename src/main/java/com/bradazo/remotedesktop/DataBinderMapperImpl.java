package com.bradazo.remotedesktop;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Data binding's mapper for this module. No layout uses data binding and its runtime is not part
 * of the build, so there is no base adapters mapper to collect and the list is empty.
 */
public class DataBinderMapperImpl {
    static {
        new SparseIntArray(0);
    }

    public List<Object> collectDependencies() {
        ArrayList dependencies = new ArrayList(0);
        return dependencies;
    }
}
