package com.siemens.mp.media;

import com.siemens.mp.media.control.VolumeControl;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

/**
 * Part of the stand-in for the Siemens media API: a MIDI file player. This machine has no sound
 * device, so the file is parsed and sequenced by javax.sound.midi's Sequencer without a
 * synthesizer: it runs with its loop count, silently.
 */
class MidiPlayer implements Player, VolumeControl, MetaEventListener {
    private byte[] data;
    private Sequencer sequencer;
    private int loopCount = 1;
    private Vector listeners = new Vector();

    MidiPlayer(byte[] data) {
        this.data = data;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void realize() throws MediaException {
        if (sequencer != null) return;
        try {
            Sequencer s = MidiSystem.getSequencer(false);
            s.open();
            s.setSequence(MidiSystem.getSequence(new ByteArrayInputStream(data)));
            s.addMetaEventListener(this);
            sequencer = s;
        } catch (Exception e) {
            throw new MediaException("Cannot play: " + e);
        }
    }

    public void start() throws MediaException {
        realize();
        sequencer.setLoopCount(loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
        sequencer.start();
        update(PlayerListener.STARTED);
    }

    public void stop() throws MediaException {
        Sequencer s = sequencer;
        if (s != null && s.isRunning()) {
            s.stop();
            update(PlayerListener.STOPPED);
        }
    }

    public void close() {
        Sequencer s = sequencer;
        sequencer = null;
        if (s != null) s.close();
    }

    public Object getControl(String controlType) {
        return "VolumeControl".equals(controlType) ? this : null;
    }

    public int setLevel(int level) {
        return Math.max(0, Math.min(100, level));
    }

    /// End of track: the sequencer has played its last pass
    public void meta(MetaMessage m) {
        if (m.getType() == 0x2F) {
            Sequencer s = sequencer;
            sequencer = null;
            s.close();
            update(PlayerListener.END_OF_MEDIA);
        }
    }

    private void update(String event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
        }
    }
}
