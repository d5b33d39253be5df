/*
 * Implements MutableStateFlow on a MutableSharedFlow with a replay of one, so every write is
 * re-emitted even when it equals the current value. Every write path (value, emit, tryEmit,
 * compareAndSet) goes through the value setter, which stores the value and then pushes it to the
 * shared flow that collect and replayCache read.
 */
package com.Renrivo.android.helpers

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NoCompareMutableStateFlow<T>(value: T) : MutableStateFlow<T> {
	private val innerFlow = MutableSharedFlow<T>(replay=1)

	override var value: T = value
		set(value) {
			field = value
			innerFlow.tryEmit(value)
		}

	override val subscriptionCount: StateFlow<Int> = innerFlow.subscriptionCount

	override val replayCache: List<T>
		get() = innerFlow.replayCache

	/**
	 * expect is ignored: the update is always written and true returned.
	 */
	override fun compareAndSet(expect: T, update: T): Boolean {
		value = update
		return true
	}

	override suspend fun emit(value: T) {
		this.value = value
	}

	override fun tryEmit(value: T): Boolean {
		this.value = value
		return true
	}

	override suspend fun collect(collector: FlowCollector<T>): Nothing {
		innerFlow.collect(collector)
	}

	override fun resetReplayCache() {
		innerFlow.resetReplayCache()
	}

}
