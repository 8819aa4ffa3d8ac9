// Stand-in for the base of the host app's objects.
package org.telegram.tgnet;

public class l0_2 {
}
