/*
 * One-method callback interface that hands a Bundle to its implementer.
 */
package com.braravik.salesplus.fileselect;

import android.os.Bundle;

public interface FileSelectedCallBackBundle {
    void onFileSelected(Bundle bundle);
}
