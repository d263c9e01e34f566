package prirono.osa2;

import prirono.ComponentStates;
import prirono.ComponentTask;

/**
 * Waits for the client's choice of player (selplayertype) for a pull session; finishes as soon as
 * the choice is known, which may be before it starts.
 */
public final class PlayerSelection extends ComponentTask {

    private final PullSession session;
    private final PlayerValidator validator;
    private PlayerType selected;

    PlayerSelection(PullSession session, PlayerValidator validator, PlayerValidator seekValidator, PlayerValidator cueValidator) {
        super(session.clock);
        this.session = session;
        this.validator = validator;
    }

    protected void onStart() {
        PrironoSystem2.log("Waiting for the client to select a player.", 15, session.logTag);
        if (selected != null) tryFinish(ComponentStates.SUCCESS);
    }

    public void select(PlayerType type, boolean nativeSeek, boolean osaSeek, boolean cuePoints) {
        this.selected = type;
        PrironoSystem2.log("Client selected player " + type + " (nativeseek " + nativeSeek + ", osaseek " + osaSeek
            + ", cuepoints " + cuePoints + ") for " + validator.getId(), 15, session.logTag);
        if (isRunning()) tryFinish(ComponentStates.SUCCESS);
    }

    public PlayerType getSelected() {
        return selected;
    }
}
