/*
 * Wraps JDK executors in three inner classes, each created through factory methods on one shared
 * ThreadUtil instance: plain task pools, scheduled pools, and a pool that lends each task an
 * object from a blocking queue. Most wrapper methods forward to the underlying executor. The
 * wrappers add a schedule by date in whole seconds and interrupt handling. In the queue pool,
 * execute borrows an object before submitting and the worker gives it back afterwards, so the
 * queue size caps how many handlers run at once.
 */
package com.tordevo.sys.util;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

	public static final int ET_SINGLE    = 1; // 单线程
	public static final int ET_CACHED    = 2; // 缓存线程池
	public static final int ET_FIXED     = 3; // 固定长度线程池
	public static final int ET_SCHEDULED = 4; // 任务调度
	public static final int ET_QUEUE     = 5; // 队列调度

	/**
	 * Inner classes need an enclosing instance, so the factories build every wrapper through this
	 * one object.
	 */
	private static ThreadUtil util = new ThreadUtil();

	// 单线程任务池
	public static ExecutorService newSingleThreadExecutor(){

		return util.new ExecutorService(ET_SINGLE);
	}

	// 缓存性任务池
	public static ExecutorService newCachedThreadPool(){

		return util.new ExecutorService(ET_CACHED);
	}

	// 固定任务池
	public static ExecutorService newFixedThreadPool(int poolsize){

		return util.new ExecutorService(ET_FIXED, poolsize);
	}

	public static ScheduledExecutorService newSingleThreadScheduledExecutor(){

		return ThreadUtil.newSingleThreadScheduledExecutor(1);
	}

	public static ScheduledExecutorService newSingleThreadScheduledExecutor(int poolsize){

		return util.new ScheduledExecutorService(poolsize);
	}
	
	/**
	 * 创建指定大小的队列调度线程同步池<br>
	 * 队列中放入序号作为占位对象
	 * @param poolsize 池大小
	 * @return QueueExecutorService
	 */
	public static QueueExecutorService newQueueThreadPool(int poolsize){

		return util.new QueueExecutorService(poolsize);
	}
	
	/**
	 * 创建指定大小的队列调度线程同步池<br>
	 * 在调度线程池中创建指定类成员对象进行调用<br>
	 * @param poolsize 池大小
	 * @param clz 类对象
	 * @return QueueExecutorService
	 */
	public static QueueExecutorService newQueueThreadPool(int poolsize,Class<?> clz){

		return util.new QueueExecutorService(poolsize,clz);
	}

	//======================  基础任务池  ========================//
	public class ExecutorService {

		private int type = -1;
		private java.util.concurrent.ExecutorService service;

		private ExecutorService(int type) {

			this.type = type;
			// Single and cached pools take no size, so 0 is passed.
			this.initService(0);
		}

		private ExecutorService(int type, int poolsize) {

			this.type = type;
			this.initService(poolsize);
		}

		private void initService(int poolsize){

			// Only the three factory types reach this switch; any other type would leave service
			// null.
			switch (type) {
			case ET_SINGLE: // 单线程任务池
				service = Executors.newSingleThreadExecutor();
				break;

			case ET_CACHED: // 缓存性任务池
				service = Executors.newCachedThreadPool();
				break;

			case ET_FIXED: // 固定任务池
				// Executors.newFixedThreadPool throws IllegalArgumentException when poolsize is
				// zero or less.
				service = Executors.newFixedThreadPool(poolsize);
				break;
			}

		}

		public void execute(Runnable command){

			service.execute(command);
		}

		public boolean isTerminated(){

			return service.isTerminated();
		}

		public Future<?> submit(Runnable task){

			return service.submit(task);
		}

		public void shutdown(){

			service.shutdown();
		}

		public List<Runnable> shutdownNow(){

			return service.shutdownNow();
		}

		public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks){

			try {
				return service.invokeAll(tasks);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that the throw cleared, so callers can still see it,
				// and returns null instead of the futures.
				Thread.currentThread().interrupt();
				return null;
			}
		}

		public <T> Future<T> submit(Callable<T> task){

			return service.submit(task);
		}
	}

	//======================  调度任务池  ===========================//
	public class ScheduledExecutorService {

		private java.util.concurrent.ScheduledExecutorService service;

		private ScheduledExecutorService(int poolsize) {

			// Sizes of 1 or less, including zero and negative sizes, get a single-thread
			// scheduler.
			if (poolsize > 1) {

				service = Executors.newScheduledThreadPool(poolsize);

			} else {

				service = Executors.newSingleThreadScheduledExecutor();
			}
		}

		public void schedule(Date date, Runnable runnable){

			// The delay is cut toward zero to whole seconds, so a date 2.9 seconds ahead runs
			// after 2 seconds. A past date gives a negative delay, which the executor treats as
			// run now.
			long second = (date.getTime() - new Date().getTime()) / 1000;

			service.schedule(runnable, second, TimeUnit.SECONDS);
		}

		public void schedule(Runnable command,long delay,TimeUnit unit){

			service.schedule(command, delay, unit);
		}

		public void scheduleAtFixedRate(Runnable command,
				long initialDelay,
				long period,
				TimeUnit unit){

			service.scheduleAtFixedRate(command, initialDelay, period, unit);
		}

		public void scheduleWithFixedDelay(Runnable command,
				long initialDelay,
				long delay,
				TimeUnit unit){

			service.scheduleWithFixedDelay(command, initialDelay, delay, unit);
		}

		public boolean isTerminated(){

			return service.isTerminated();
		}

		public Future<?> submit(Runnable task){

			return service.submit(task);
		}

		public void shutdown(){

			service.shutdown();
		}

		public List<Runnable> shutdownNow(){

			return service.shutdownNow();
		}
	}

	//======================  队列调度任务池  =======================//
	public class QueueExecutorService{

		private java.util.concurrent.ExecutorService service;
		private ArrayBlockingQueue<Object> queue;
		
		private QueueExecutorService(int poolsize) {

			this(poolsize,null);
		}
		
		private QueueExecutorService(int poolsize,Class<?> clz) {
			
			// Capacity equals poolsize. The fill below puts up to poolsize tokens in: either the
			// numbers 0 to poolsize - 1, or one new clz instance each.
			queue = new ArrayBlockingQueue<Object>(poolsize);
			
			try{
				for(int i = 0 ;i < poolsize;i++){
					if(clz == null){
					    queue.put(i);
					}else{
						queue.put(ReflectUtil.newInstance(clz));
					}
				}
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			
			// The pool has as many threads as there are tokens, so each borrowed token can start
			// work at once.
			service = Executors.newFixedThreadPool(poolsize);
		}
		
		public void execute(final QueueExecutorHandler handler){
			
			try {
				// Blocks the calling thread while every token is lent out, which keeps the number
				// of handlers running at once to poolsize.
				final Object client = queue.take();
				
				service.execute(new Runnable(){

					@Override
					public void run() {
						
						try {
							handler.run(client);
						} finally {
							try {
								// The token is given back in finally, so a throwing handler still
								// frees it. The queue has room because the token came from it.
								queue.put(client);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
					}
				});
			} catch (InterruptedException e) {
				// An interrupt while waiting leaves the handler unrun and restores the flag.
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The handler receives the borrowed token or clz instance, which no other running handler
	 * holds at the same time.
	 */
	public static interface QueueExecutorHandler{
		
		 abstract public void run(Object client);
	}
}
