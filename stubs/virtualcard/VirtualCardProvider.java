/*
 * Stand-in for the smart card reader: a security provider whose TerminalFactory "VirtualCard" lists
 * one reader, holding a jCardSim card with ThresholdElGamalApplet installed. It stands in for the
 * real reader and card that broker 0 drives through javax.smartcardio.
 */
package virtualcard;

import communication.card.APDUL;

import java.security.Provider;

import javacard.framework.AID;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

import com.licel.jcardsim.base.SimulatorRuntime;
import com.licel.jcardsim.smartcardio.CardSimulator;
import com.licel.jcardsim.smartcardio.CardTerminalSimulator;

public class VirtualCardProvider extends Provider {

    private static final String READER = "Virtual card reader";

    public VirtualCardProvider() {
        super("VirtualCard", "1.0", "Virtual card reader");
        put("TerminalFactory.VirtualCard", Factory.class.getName());
    }

    public static class Factory extends TerminalFactorySpi {

        private final CardTerminals terminals = CardTerminalSimulator.terminals(READER);

        public Factory(Object params) {
            // jCardSim drops the data of a response with any status other than 9000, 61xx-63xx and
            // 9xxx; the applet sends its long answers in parts with status FFC0.
            CardSimulator card = new CardSimulator(new SimulatorRuntime() {
                @Override
                protected boolean isNotAbortingCase(byte[] sw) {
                    return sw[0] == (byte) 0xFF && sw[1] == (byte) 0xC0;
                }
            });
            byte[] select = APDUL.SELECT_APPLET.apdu;
            card.installApplet(new AID(select, (short) 5, select[4]), ThresholdElGamalApplet.class);
            card.assignToTerminal(terminals.getTerminal(READER));
        }

        @Override
        protected CardTerminals engineTerminals() {
            return terminals;
        }
    }
}
