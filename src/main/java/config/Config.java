/* Configuration a CommonUtils subclass returns from getConfig(). */
package config;

public class Config {
}
