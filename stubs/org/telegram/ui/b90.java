// Stand-in for a screen of the host app.
package org.telegram.ui;

public class b90 {
}
