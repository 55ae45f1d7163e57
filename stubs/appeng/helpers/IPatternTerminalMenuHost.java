// Stand-in for AE2's IPatternTerminalMenuHost: what a pattern encoding terminal menu is opened on.
package appeng.helpers;

import appeng.parts.encoding.PatternEncodingLogic;

public interface IPatternTerminalMenuHost {
    PatternEncodingLogic getLogic();
}
