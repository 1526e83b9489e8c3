// Stand-in for the uni-app SDK (not served by any registry): the container a component sits in.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
