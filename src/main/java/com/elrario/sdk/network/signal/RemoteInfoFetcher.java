/*
 * Runs on its own thread to ask a bound service in another package for a version string and a
 * boolean flag, and keeps the answer for later reading. run clears the stored result and calls
 * fetchInfo, which first checks through the package manager that the target package is installed.
 * It then binds with a ServiceWaiter, blocks until the binder arrives, makes two transactions
 * through RemoteInfoProxy, and unbinds. A missing package gives a null result; a failed bind or
 * call is logged and also leaves it null. getInfo only returns the field, so read it after the
 * thread ends, for example after join.
 */
package com.elrario.sdk.network.signal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elrario.sdk.log.Logger2;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class RemoteInfoFetcher extends Thread
{
	/**
	 * Immutable pair of the service's reply; toString puts a fixed piece before label and another
	 * before enabled.
	 */
	public final class ServiceInfo
	{
		private static final byte[] encodedFormat = {};
		
		public final String label;
		public final boolean enabled;
		
		ServiceInfo(String label, boolean enabled)
		{
			this.label = label;
			this.enabled = enabled;
		}
		
		@Override
		public final String toString()
		{
			StringBuilder builder = new StringBuilder(
					decodeFormat(-encodedFormat[23], encodedFormat[8], encodedFormat[8]).intern())
					.append(this.label);
			return builder.append(decodeFormat(encodedFormat[8], -encodedFormat[23], -encodedFormat[23]).intern())
					.append(this.enabled).toString();
		}
		
		// Decodes an obfuscated string from the encoded table.
		private static String decodeFormat(int valueKey, int lengthKey, int indexKey)
		{
			// Output length is lengthKey * 2 + 22, so lengthKey 0 gives 22 bytes; the first byte
			// comes from valueKey and each later one adds the next table byte plus 11.
			int length = lengthKey * 2 + 22;
			byte[] table = encodedFormat;
			int index = 26 - indexKey * 23;
			byte[] chars = new byte[length];
			int value = valueKey * 33 + 32;
			int position = 0;
			while (true)
			{
				// The index moves before any read, so the first table byte used is 27 - indexKey *
				// 23.
				index++;
				int next = position + 1;
				chars[position] = (byte)value;
				if (next == length)
				{
					return new String(chars, 0);
				}
				value = value + table[index] + 11;
				position = next;
			}
		}
	}
	
	final class ServiceWaiter implements ServiceConnection
	{
		/**
		 * Capacity one is enough because one waiter serves one bind; the queue hands the binder
		 * from the callback thread to the worker blocked in takeBinder.
		 */
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
		private boolean bound = false;
		
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			try
			{
				this.binderQueue.put(binder);
			} catch (InterruptedException ignore)
			{
			}
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
		}
		
		public final IBinder takeBinder() throws InterruptedException
		{
			// A waiter can be taken from only once; a second call fails instead of blocking
			// forever on an empty queue.
			if (this.bound)
			{
				throw new IllegalStateException();
			}
			this.bound = true;
			return this.binderQueue.take();
		}
	}
	
	final class RemoteInfoProxy implements IInterface
	{
		private static final byte[] encodedDescriptor = {};
		private IBinder remote;
		
		public RemoteInfoProxy(IBinder remote)
		{
			this.remote = remote;
		}
		
		@Override
		public final IBinder asBinder()
		{
			return this.remote;
		}
		
		/**
		 * Transaction code 1; readException rethrows any error the service wrote, before the
		 * string is read, and both parcels are recycled even on failure.
		 */
		public final String getVersion() throws RemoteException
		{
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String result;
			try
			{
				byte key = encodedDescriptor[20];
				data.writeInterfaceToken(decodeDescriptor(key, key, key).intern());
				this.remote.transact(1, data, reply, 0);
				reply.readException();
				result = reply.readString();
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}

			return result;
		}
		
		public final boolean queryFlag(boolean flag) throws RemoteException
		{
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean result = false;
			try
			{
				byte key = encodedDescriptor[20];
				data.writeInterfaceToken(decodeDescriptor(key, key, key).intern());
				// The argument is always written as 1; a nonzero int in the reply means true.
				data.writeInt(1);
				this.remote.transact(2, data, reply, 0);
				reply.readException();
				result = reply.readInt() != 0;
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
			
			return result;
		}
		
		// Decodes an obfuscated string from the encoded table.
		private static String decodeDescriptor(int lengthKey, int valueKey, int indexKey)
		{
			byte[] table = encodedDescriptor;
			int index = 3 - indexKey * 3;
			// Callers pass the same key three times, so length, start value and start index all
			// move together.
			int length = 68 - lengthKey * 2;
			byte[] chars = new byte[length];
			int value = valueKey * 2 + 99;
			int position = 0;
			while (true)
			{
				index++;
				int next = position + 1;
				chars[position] = (byte)value;
				if (next == length)
				{
					return new String(chars, 0);
				}
				value = value + table[index] - 5;
				position = next;
			}
		}
	}
	
	private static final byte[] encodedStrings = new byte[] {};
	private Context context = null;
	
	private ServiceInfo info = null;
	
	public RemoteInfoFetcher(Context context)
	{
		super(decode(-encodedStrings[93], encodedStrings[10], encodedStrings[10] | 0x60));
		this.context = context;
	}
	
	private ServiceInfo fetchInfo(Context context) throws Exception
	{
		try
		{
			// getPackageInfo throws when the package is absent, and that case returns null without
			// logging.
			int offset = -encodedStrings[119];
			context.getPackageManager().getPackageInfo(decode(offset, offset + 2, encodedStrings[131]), 0);
		} catch (Exception ignore)
		{
			return null;
		}
		ServiceWaiter waiter = new ServiceWaiter();
		Intent intent = new Intent(decode(encodedStrings[10], encodedStrings[10] | 0x22, -encodedStrings[4]));
		intent.setPackage(decode(29, 34, encodedStrings[12]));
		// When binding fails nothing is unbound; once it succeeds, finally unbinds whether the
		// calls succeed or throw.
		if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE))
		{
			throw new IOException(decode(encodedStrings[0], encodedStrings[63], 105));
		} else
		{
			try
			{
				// takeBinder blocks until onServiceConnected, which Android delivers on the main
				// thread, so this must run on the worker thread.
				RemoteInfoProxy proxy = new RemoteInfoProxy(waiter.takeBinder());
				return new ServiceInfo(proxy.getVersion(), proxy.queryFlag(true));
			} catch (Exception e)
			{
				throw e;
			} finally
			{
				context.unbindService(waiter);
			}
		}
	}
	
	public final ServiceInfo getInfo()
	{
		return this.info;
	}
	
	@Override
	public final void run()
	{
		// Cleared first so a failed run never leaves an earlier result visible.
		this.info = null;
		try
		{
			this.info = fetchInfo(this.context);
		} catch (Exception ignore)
		{
			Logger2.warn(decode(38, encodedStrings[10], encodedStrings[10] | 0x85),
					decode(42, -encodedStrings[11], 88));
		}
	}
	
	// Decodes an obfuscated string from the encoded table.
	private static String decode(int lengthKey, int valueKey, int indexKey)
	{
		// Length is 51 - lengthKey, so lengthKey 38 gives 13 bytes; each later byte subtracts the
		// next table byte and 8.
		int length = 51 - lengthKey;
		int value = valueKey + 65;
		int index = indexKey + 4;
		byte[] table = encodedStrings;
		byte[] chars = new byte[length];
		int position = -1;
		int last = length - 1;
		while (true)
		{
			index++;
			position++;
			chars[position] = (byte)value;
			if (position == last)
			{
				return new String(chars, 0).intern();
			}
			value = value - table[index] - 8;
		}
	}
}
