// Stands in for the app's backend server, which can't be had here: the HTTP API on port 8080, the
// chat's UDP port 9876 (how many messages wait for a user) and TCP port 9875 (hands them over).
// It serves the data file that it is given: node server.js [data.json]
const http = require('http'), dgram = require('dgram'), net = require('net'), fs = require('fs');
const data = JSON.parse(fs.readFileSync(process.argv[2] || __dirname + '/data.json', 'utf8'));
const waiting = {}; // user id -> the messages waiting for that user
const PAGE = 20;
// stubs/start's address; at 10.211.0.3 beside it nothing listens, as when the server is down.
const ADDRESS = '10.211.0.2';

function page(list, n) {
  return {list: list.slice((n - 1) * PAGE, n * PAGE), has_next_page: list.length > n * PAGE ? 1 : 0};
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => body += chunk);
  req.on('end', () => {
    const url = new URL(req.url, 'http://stand-in');
    const q = Object.fromEntries([...url.searchParams, ...new URLSearchParams(body)]);
    const n = Math.max(1, parseInt(q.page) || 1);
    let reply;
    switch (req.method + ' ' + url.pathname) {
      case 'GET /answer':
        reply = {err: 0, note: data.note, image_url: data.image_url, ...page(data.answers, n)};
        break;
      case 'GET /article/mine':
        reply = {err: 0, ...page(data.articles.filter(a => String(a.uid) === q.uid).map(a => ({id: a.id, content: a.content})), n)};
        break;
      case 'POST /login': {
        const user = data.users.find(u => u.name === q.name);
        reply = !user ? {err: 1} : user.password !== q.password ? {err: 2} : {err: 0, uid: user.id};
        break;
      }
      case 'POST /chat/send':
        if (!data.users.some(u => String(u.id) === q.friend_id)) {
          reply = {err: 1};
          break;
        }
        (waiting[q.friend_id] = waiting[q.friend_id] || []).push({content: q.content});
        reply = {err: 0};
        break;
      default:
        res.writeHead(404);
        return res.end();
    }
    res.writeHead(200, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(reply));
  });
}).listen(8080, ADDRESS);

const udp = dgram.createSocket('udp4');
udp.on('message', (msg, from) => {
  const amount = (waiting[msg.toString().trim()] || []).length;
  udp.send(JSON.stringify({amount}), from.port, from.address);
});
udp.bind(9876, ADDRESS);

// The client writes its user id with no line end; one that writes nothing in a second gets no messages.
net.createServer(socket => {
  let done = false;
  const reply = (id) => {
    if (done) return;
    done = true;
    const contents = (id && waiting[id]) || [];
    delete waiting[id];
    socket.end(JSON.stringify({uid: id, contents}) + '\n');
  };
  const timer = setTimeout(() => reply(''), 1000);
  socket.on('data', chunk => { clearTimeout(timer); reply(chunk.toString().trim()); });
  socket.on('error', () => {});
}).listen(9875, ADDRESS);
