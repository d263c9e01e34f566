/*
 * Holds the switches a log backend checks for each sink it writes to; a new instance is enabled
 * and writes to the console until a setter turns that off.
 */
package prirono;

/** The switches of one log sink. */
public final class ConfigOptions {
    /**
     * Defaults: enabled and console output on, file output off.
     */
    private boolean enabled = true, consoleOutput = true, fileOutput;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConsoleOutput(boolean consoleOutput) {
        this.consoleOutput = consoleOutput;
    }

    public void setFileOutput(boolean fileOutput) {
        this.fileOutput = fileOutput;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isConsoleOutput() {
        return consoleOutput;
    }
}
