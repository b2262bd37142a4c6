/*
 * Pairs a process id with an integer CPU figure.
 */
package com.peltario.mobilesecurity;

public class TKCpuListItem {
	public int pid;
    public int cpu;

	public TKCpuListItem(int pid, int cpu) {
		this.pid = pid;
		this.cpu = cpu;
	}
}
