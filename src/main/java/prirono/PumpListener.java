package prirono;

/** Resumes a data pump once its channel is ready. */
final class PumpListener implements ReadyListener {
    private final DataPump pump;

    PumpListener(DataPump pump) {
        this.pump = pump;
    }

    @Override
    public void onReady() {
        if (DataPump.getState(pump) == ComponentStates.RUNNING && pump.isRunning()) {
            DataPump.getSource(pump).setReadyListener(null);
            pump.process();
        }
    }
}
