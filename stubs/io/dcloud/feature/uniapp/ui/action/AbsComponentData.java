// Stand-in for the uni-app SDK (not served by any registry): the data the page declares for a component.
package io.dcloud.feature.uniapp.ui.action;

public abstract class AbsComponentData {
}
