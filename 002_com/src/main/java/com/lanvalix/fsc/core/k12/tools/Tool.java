package com.lanvalix.fsc.core.k12.tools;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

/**
 * A tool (import, export, procedure) stored by the host.
 */
public class Tool extends X2BaseBean {
}
