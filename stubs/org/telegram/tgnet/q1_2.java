// Stand-in for the host app's document.
package org.telegram.tgnet;

public class q1_2 extends l0_2 {

    public long id;
}
