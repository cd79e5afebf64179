// Stand-in for MagicIndicator 1.5's IPagerIndicator (net.lucode.hackware.magicindicator, not served here):
// the mark under the titles; the app gives none, so CommonNavigator only lays one out if it is a View.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
