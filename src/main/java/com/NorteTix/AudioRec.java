/*
 * Writes recorded 16-bit audio samples into numbered WAV files on external storage. The
 * constructor builds one WAV header, from WaveHeader with a 1048576-byte size and the sample rate,
 * and reuses it for every file. CheckOpen opens the next file only while outStream is null and
 * writes that header first. Write then appends samples, RewindWrite can overwrite the header at
 * offset 0, and Close nulls outStream so the next CheckOpen starts a new file.
 */
package com.NorteTix;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

class AudioRec {

	/**
	 * Gives the file names R1.wav, R2.wav and so on; it is incremented on each open and never
	 * reset.
	 */
	int FileSeq = 1;
	FileOutputStream outStream = null;
	byte[] Header = null;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");	// 设置日期格式

	
	AudioRec(int fs) {
		// 录制1M的数据，再回来填写大小
		Header = WaveHeader.GetWaveHead(1024*1024*1, fs);
	}

	// 0表示文件已打开或创建成功，-1表示创建失败
	int CheckOpen() {
		int Ret = 0;	
		if (outStream == null) {
            Date Now = new Date(System.currentTimeMillis());		// 获取当前时间
            sdf.format(Now);
			String filename = "R" + FileSeq + ".wav";
			FileSeq = FileSeq + 1;
			Ret = OpenFile(CAutoMgr.StartDate, filename);	// 创建文件 0表示创建成功
		}	
		return Ret;
	}
	
	// 创建声音文件
	int OpenFile(CharSequence SeqPath, CharSequence FileName) {
		int Ret = -1;
		// StartDate holds a 14-character yyyyMMddHHmmss string: characters 0-7 name the date
		// folder and 8-13 the time folder. A shorter string, such as the empty default before
		// CAutoMgr.Open runs, makes subSequence throw.
		CharSequence CurPath = SeqPath.subSequence(0, 8);
		CharSequence Seq = SeqPath.subSequence(8, 14);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (sdCardDir == null) {
			} else {
				// Each level is created separately, because mkdir only creates the last path
				// component.
				File DirName = new File(sdCardDir, "LorleLixData");	// 在SD卡上创建一个目录
				if (!DirName.exists()) {
					DirName.mkdir();			// 不存在，创建目录
				}
				File DirName1 = new File(sdCardDir, "LorleLixData/" + CurPath);
				if (!DirName1.exists()) {
					DirName1.mkdir();	
				}
				File DirName2 = new File(sdCardDir, "LorleLixData/" + CurPath + "/" + Seq);
				if (!DirName2.exists()) {
					DirName2.mkdir();	
				}
				File SaveFile = new File(DirName2.getPath(), (String) FileName); 
				try {
					// On failure, -1 is returned and outStream stays null, so Write drops data.
					outStream = new FileOutputStream(SaveFile);
				} catch (IOException e) {
					e.printStackTrace();
					return Ret;
				}
				Write(Header, Header.length);
				Ret = 0;	// 创建成功
			}
		}
		return Ret;
	}
	
	// 在原来的位置写头信息
	void RewindWrite(byte[] Header) {
		FileChannel fc = outStream.getChannel();
		try {
			fc.position(0);
			fc.write(ByteBuffer.wrap(Header));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 写声音文件
	void Write(short[] wav, int len) {
		// Each sample takes two little-endian bytes, so len 160 gives 320 bytes.
		ByteBuffer ByteBuf = ByteBuffer.allocate(len * 2);				// 每个Short占两个字节
		ByteBuf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < len; i++) {
			ByteBuf.putShort(wav[i]);
		}
		byte[] Tmp = ByteBuf.array();
		Write(Tmp,Tmp.length);
	}
	// 写声音文件
	void Write(byte[] wav, int len) {
		if(outStream != null) {
			try {
				outStream.write(wav, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	}

	void Seek(int Pos) {

	}
	
	void Close() {
		if(outStream != null) {
			try {
				outStream.close();		// 关闭文件流
			} catch (IOException e) {
				e.printStackTrace();
			}		
			outStream = null;
		}
	}
}
