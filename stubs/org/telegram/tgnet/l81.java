// Stand-in for the host app's list of messages.
package org.telegram.tgnet;

import java.util.ArrayList;

public class l81 extends l0_2 {

    public ArrayList<m3_2> a = new ArrayList<>();
}
