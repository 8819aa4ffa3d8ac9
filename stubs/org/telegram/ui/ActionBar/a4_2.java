// Stand-in for the host app's theme, with its resources provider r_2.
package org.telegram.ui.ActionBar;

public class a4_2 {

    public interface r_2 {
    }
}
