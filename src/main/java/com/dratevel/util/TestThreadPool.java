/*
 * Shows a caller waiting on a pooled task. main starts a User thread whose Boss submits a Task to
 * the pool named Dev. The Boss then waits on its own monitor until the Task, after sleeping three
 * seconds, calls complete to notify it. As a result, Run Task 1 prints before Run Task 2.
 */
package com.dratevel.util;

import java.util.concurrent.ThreadPoolExecutor;

public class TestThreadPool {
	/**
	 * 主线程
	 * @param args
	 */
	public static void main(String[] args) {
		User user=(new TestThreadPool()).new User();
		user.start();
	}
	/**
	 * 定义一个用户（线程），调用一个boss
	 *
	 */
	class User extends Thread{
		public Boss boss;
		User(){
			boss=new Boss();
		}
		public void run(){
			boss.run();
		}
	}
	/**
	 * 定义一个老板，指派自己的一个员工处理一个任务，但是要等员工运行结束才返回
	 */
	public class Boss{
		public void run(){
			//启动员工，去干活
			ThreadPoolExecutor threadPool=ThreadPool.getThreadPool("Dev");
			// Task is an inner class, so it needs an enclosing TestThreadPool instance to be
			// created.
			threadPool.execute((new TestThreadPool()).new Task(this));
			
			try {
				synchronized(this){
				// The wait holds the Boss's monitor, the same one complete locks before calling
				// notify.
				wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//经过一段时间，等待员工回来
			System.out.println("Run Task 2");
		}
		public void complete() {
			synchronized(this){
			notify();
			}
		}
	}
	/**
	 * 一个任务处理完之后会回到自己的上层老板
	 * 
	 */
	public class Task implements Runnable{
		Boss caller;
		public Task(Boss obj){
			caller=obj;
		}
		/**
		 * 正式处理任务
		 */
		public void run() {
			try {
				// The three-second sleep gives the Boss time to enter wait before complete calls
				// notify.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("Run Task 1");
			//结束任务处理，返回通知老板
			this.caller.complete();
		}
		
	}

}
