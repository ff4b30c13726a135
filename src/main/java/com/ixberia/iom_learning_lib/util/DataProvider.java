package com.ixberia.iom_learning_lib.util;

import android.os.Bundle;

/**
 * Implemented by an activity whose fragments share one bundle of data, such as registration steps.
 */
public interface DataProvider {
    Bundle getData();
}
