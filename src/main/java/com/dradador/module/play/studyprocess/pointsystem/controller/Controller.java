/*
 * Start, pause and stop hooks that a study-tracking controller implements.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

/**
 * 学习跟踪控制器的生命周期。
 */
public interface Controller {
	public void start();

	public void pause();

	public void stop();
}
