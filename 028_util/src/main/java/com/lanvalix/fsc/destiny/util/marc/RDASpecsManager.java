package com.lanvalix.fsc.destiny.util.marc;

import java.io.IOException;
import java.io.InputStream;

/** Holds the RDA specs read once from rda_specs.xml beside this class. */
public final class RDASpecsManager {

    private static RDASpecsParser parser;

    private RDASpecsManager() {
    }

    public static synchronized RDASpecsParser getRdaSpecsParser() {
        if (parser == null) {
            InputStream in = RDASpecsManager.class.getResourceAsStream("rda_specs.xml");
            if (in == null) {
                throw new IllegalStateException("rda_specs.xml is missing");
            }
            try {
                try {
                    parser = RDASpecsParser.parse(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return parser;
    }
}
