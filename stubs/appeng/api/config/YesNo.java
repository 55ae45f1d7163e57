// Stand-in for AE2's YesNo setting value.
package appeng.api.config;

public enum YesNo {
    YES,
    NO
}
